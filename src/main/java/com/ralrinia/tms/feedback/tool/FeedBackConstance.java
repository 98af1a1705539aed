/*
 * An empty class that declares no fields, constants or methods.
 */
package com.ralrinia.tms.feedback.tool;

public class FeedBackConstance {

}
