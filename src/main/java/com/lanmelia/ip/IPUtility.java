package com.lanmelia.ip;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class IPUtility {
	/**
	 * 获取本地Ip地址
	 * @return
	 * @throws SocketException
	 */
	public static String getLocalIpOfLinux()throws SocketException{
		
		// Each call returns a fresh enumeration, so the one read below starts from the first
		// interface.
		NetworkInterface.getNetworkInterfaces();
		NetworkInterface networkInterface = null;//如果一台主机有多个网络接口，提供了一种表示，一个名称和InetAddress列表关联。
		String strLocalIp = "127.0.0.1";
		
		Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
		//迭代所有的本地网络接口，获取非本境IP
		while(networkInterfaces.hasMoreElements()){
			networkInterface = networkInterfaces.nextElement();
			//迭代网络接口中的IP地址
			Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
			while(inetAddresses.hasMoreElements()){
				InetAddress ip = inetAddresses.nextElement();
				// IPv6 text always contains ':', so this keeps only IPv4. The first match wins, in
				// interface enumeration order.
				if(!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1){
					//不是loopback地址并且是ipv4
					return ip.getHostAddress().toString();
				}
			}
			
		}
		// Reached only when no interface has a non-loopback IPv4 address.
		return strLocalIp;
	}
	
}
