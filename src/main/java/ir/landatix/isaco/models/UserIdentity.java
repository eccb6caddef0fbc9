/*
 * Holds a username, password and session id together as one mutable value, which callers read and
 * replace through plain getters and setters.
 */
package ir.landatix.isaco.models;

public class UserIdentity {
    private String username="";
    private String password="";
    private String sessionId="";
    /**
     * The constructor overwrites the empty-string defaults, so passing null leaves that field null
     * rather than empty.
     */
    public UserIdentity(final String username, final String password, final String sessionId) {
        this.username=username;
        this.password=password;
        this.sessionId=sessionId;
    }

    public String getPassword() {
        return password;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUsername() {
        return username;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUsername(final String username) {
        this.username = username;
    }
}
