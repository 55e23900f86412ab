package io.melritia.tv.model.user;

/**
 * The answer to a successful login: the session token that every later call sends.
 */
public class LoginResult {
    /**
     * Null when the body lacks token; LoginActivity counts that as a refusal.
     */
    private String token;

    public String getToken() {
        return token;
    }
}
