/*
 * Runs the account requests against the host test case's server and checks what each success or
 * failure callback receives. Each request's callbacks add strings to the answers queue, and next
 * takes them out one at a time. Answers are therefore read in the order they were produced. The
 * guest test chains two requests: the guest login's user id and token are taken from the queue and
 * passed into the upgrade request.
 */
package com.syvimex.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.syvimex.HostTestCase;
import com.syvimex.utils.SyvimexString;

import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

public class AccountRequestTest extends HostTestCase {

    /**
     * Holds callback results oldest first; each call to next removes one.
     */
    private final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<String>();

    /**
     * Polls up to 100 times with 100 ms settles, about 10 seconds. It fails the test if no answer
     * has arrived by then.
     */
    private String next() {
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            settle(100);
        }
        String answer = answers.poll();
        assertNotNull(answer);
        return answer;
    }

    private void register(String username) {
        new RegisterRequest(username, "secret1", username + "@example.com") {
            @Override
            protected void onRegisterSuccess(String username, String password, String email) {
                answers.add(email);
            }

            @Override
            protected void onRegisterFailed(String message) {
                answers.add(message);
            }
        }.connect();
    }

    private void reset(String email) {
        new PasswordResetRequest(email) {
            @Override
            protected void onPasswordResetSuccess() {
                answers.add("ok");
            }

            @Override
            protected void onPasswordResetFailed(String message) {
                answers.add(message);
            }
        }.connect();
    }

    @Test
    public void registeredNameLogsInAndATakenOneIsRefused() {
        register("dave1");
        assertEquals("dave1@example.com", next());
        // Registering the same name again must be refused with the username-exists message.
        register("dave1");
        assertEquals(SyvimexString.network_register_username_exists, next());
        new LoginRequest("dave1", "secret1") {
            @Override
            protected void onLoginSuccess(String username, String password, String uid, String displayName,
                    String token, String userType) {
                answers.add(displayName + "/" + userType);
            }

            @Override
            protected void onLoginFailed(int status, String msg) {
                answers.add(msg);
            }
        }.connect();
        // Logging in with the newly registered name reports display name dave1 and user type
        // syvimex.
        assertEquals("dave1/syvimex", next());
    }

    @Test
    public void passwordResetNeedsAKnownEmail() {
        // The account is created directly on the server, so the reset depends only on looking up
        // the email.
        server.registerAccount("erin1", "secret1", "erin@example.com");
        reset("erin@example.com");
        assertEquals("ok", next());
        reset("nobody@example.com");
        assertEquals(SyvimexString.network_email_not_exists, next());
    }

    @Test
    public void guestUpgradesToASyvimexAccount() {
        new GuestLoginRequest() {
            @Override
            protected void onLoginSuccess(String account, String password, String userId, String displayName,
                    String token, String userType) {
                answers.add(userId);
                answers.add(token);
            }

            @Override
            protected void onLoginFailed(String msg) {
                answers.add(msg);
            }
        }.connect();
        // One callback adds the user id and then the token. The first next returns the id, and the
        // next call inside the constructor arguments returns the token.
        String userId = next();
        new GuestUpgradeRequest("frank1", "secret1", "frank@example.com", next(), userId) {
            @Override
            protected void onUpgradeSuccess(String username, String password, String userId, String displayName,
                    String token, String userType) {
                answers.add(userId + "/" + displayName + "/" + userType);
            }

            @Override
            protected void onUpgradeFailed(String msg) {
                answers.add(msg);
            }
        }.connect();
        // The upgrade keeps the guest's user id and gives the account the new name and user type
        // syvimex.
        assertEquals(userId + "/frank1/syvimex", next());
    }
}
