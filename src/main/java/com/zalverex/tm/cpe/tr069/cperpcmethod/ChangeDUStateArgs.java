/*
 * Holds the arguments of a ChangeDUState request: the header ID, a command key and an array of
 * operations. Each operation is one of three subclasses of the empty abstract OperationStruct
 * (install, update or uninstall), and each carries its own string fields with getters and setters.
 * The operation classes are non-static inner classes, so every instance is bound to an enclosing
 * ChangeDUStateArgs and must be created through one.
 */
package com.zalverex.tm.cpe.tr069.cperpcmethod;

/**
 * The data entity of ChangeDUState request arguments.
 */
public class ChangeDUStateArgs implements CpeRpcMethodRequestArgs {
    /**
     * The ID defaults to an empty string, while the operations and the command key start as null
     * until set.
     */
    private String mId = "";

    private OperationStruct[] operations;

    private String CommandKey;

    public OperationStruct[] getOperations() {
        return operations;
    }

    /**
     * Stores the caller's array itself, not a copy, so later changes to that array show up here.
     */
    public void setOperations(OperationStruct[] operations) {
        this.operations = operations;
    }

    public String getCommandKey() {
        return CommandKey;
    }

    public void setCommandKey(String commandKey) {
        CommandKey = commandKey;
    }

    @Override
    public String toString() {
        // Only the command key is printed; the ID and the operations are left out.
        return new StringBuilder("ChangeDUStateArgs [CommandKey=").append(CommandKey).append("]")
                .toString();
    }

    @Override
    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    /**
     * An empty type that lets install, update and uninstall operations share one array. A holder
     * of the array has to check the concrete class before it can read any fields.
     */
    public abstract class OperationStruct {
    }

    /**
     * An install operation carries a source URL, a UUID, a username and password, and an execution
     * environment reference.
     */
    public class InstallOpStruct extends OperationStruct {
        private String URL;

        private String UUID;

        private String Username;

        private String Password;

        private String ExecutionEnvRef;

        public String getURL() {
            return URL;
        }

        public void setURL(String uRL) {
            URL = uRL;
        }

        public String getUUID() {
            return UUID;
        }

        public void setUUID(String uUID) {
            UUID = uUID;
        }

        public String getUsername() {
            return Username;
        }

        public void setUsername(String username) {
            Username = username;
        }

        public String getPassword() {
            return Password;
        }

        public void setPassword(String password) {
            Password = password;
        }

        public String getExecutionEnvRef() {
            return ExecutionEnvRef;
        }

        public void setExecutionEnvRef(String executionEnvRef) {
            ExecutionEnvRef = executionEnvRef;
        }

        @Override
        public String toString() {
            return new StringBuilder("InstallOpStruct [URL=").append(URL).append(", UUID=").append(
                    UUID).append(", Username=").append(Username).append(", Password=").append(
                    Password).append(", ExecutionEnvRef=").append(ExecutionEnvRef).append("]")
                    .toString();
        }

    }

    /**
     * An update operation names its target by UUID and version and carries a URL and credentials.
     * Unlike install, it has no execution environment reference.
     */
    public class UpdateOpStruct extends OperationStruct {
        private String UUID;

        private String Version;

        private String URL;

        private String Username;

        private String Password;

        public String getUUID() {
            return UUID;
        }

        public void setUUID(String uUID) {
            UUID = uUID;
        }

        public String getVersion() {
            return Version;
        }

        public void setVersion(String version) {
            Version = version;
        }

        public String getURL() {
            return URL;
        }

        public void setURL(String uRL) {
            URL = uRL;
        }

        public String getUsername() {
            return Username;
        }

        public void setUsername(String username) {
            Username = username;
        }

        public String getPassword() {
            return Password;
        }

        public void setPassword(String password) {
            Password = password;
        }

        @Override
        public String toString() {
            return new StringBuilder("UpdateOpStruct [UUID=").append(UUID).append(", Version=")
                    .append(Version).append(", URL=").append(URL).append(", Username=").append(
                            Username).append(", Password=").append(Password).append("]").toString();
        }

    }

    /**
     * An uninstall operation carries only a UUID, a version and an execution environment
     * reference, with no URL or credentials.
     */
    public class UninstallOpStruct extends OperationStruct {
        private String UUID;

        private String Version;

        private String ExecutionEnvRef;

        public String getUUID() {
            return UUID;
        }

        public void setUUID(String uUID) {
            UUID = uUID;
        }

        public String getVersion() {
            return Version;
        }

        public void setVersion(String version) {
            Version = version;
        }

        public String getExecutionEnvRef() {
            return ExecutionEnvRef;
        }

        public void setExecutionEnvRef(String executionEnvRef) {
            ExecutionEnvRef = executionEnvRef;
        }

        @Override
        public String toString() {
            return new StringBuilder("UninstallOpStruct [UUID=").append(UUID).append(", Version=")
                    .append(Version).append(", ExecutionEnvRef=").append(ExecutionEnvRef).append(
                            "]").toString();
        }

    }
}
