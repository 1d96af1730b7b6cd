package com.calvenia.stub;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Account endpoints: verification codes (printed, as there is no mail or SMS here), setting,
 * changing and resetting a password, linking an account name, and registering by email, by phone
 * or through a third party's sign-in (whose value is trusted: those services are not rebuilt).
 */
public final class AccountApi {

    private static final Map<StubServer, AccountApi> APIS = Collections.synchronizedMap(new WeakHashMap<>());

    private final StubServer server;
    /** The last code sent to each email address or phone number. */
    private final Map<String, String> codes = new HashMap<>();
    /** Accounts registered through Google, by the Google account id. */
    private final Map<String, User> googleUsers = new HashMap<>();

    private AccountApi(StubServer server) {
        this.server = server;
    }

    /** The code last sent to the address or number, as its owner would read it. */
    public static String sentCode(StubServer server, String to) {
        return APIS.get(server).codes.get(to);
    }

    static void register(StubServer server) {
        AccountApi api = new AccountApi(server);
        APIS.put(server, api);
        server.route("/api/common/sendEmailCode", c -> api.send(c.str("email")));
        server.route("/api/common/sendPhoneCode", c -> api.send(c.str("phone")));
        server.route("/api/user/setPassword", api::setPassword);
        server.route("/api/user/updatePassword", api::updatePassword);
        server.route("/api/user/bindAccount", api::bindAccount);
        server.route("/api/user/passport/findPassword", c -> api.findPassword(c, "email"));
        server.route("/api/user/passport/findPasswordByPhone", c -> api.findPassword(c, "phone"));
        server.route("/api/user/passport/registerByEmail", c -> api.register(c, "email", "is_email_verify"));
        server.route("/api/user/passport/registerByPhone", c -> api.register(c, "phone", "is_phone_verify"));
        server.route("/api/user/passport/registerByThird", api::registerByThird);
    }

    private Object send(String to) throws ApiError {
        if (to == null || to.isEmpty()) {
            throw new ApiError("no address to send the code to");
        }
        String code = String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
        codes.put(to, code);
        System.out.println("verification code for " + to + ": " + code);
        return new JsonObject();
    }

    private Object setPassword(Call c) throws ApiError {
        User u = c.user();
        if (u.password != null) {
            throw new ApiError("the password is already set");
        }
        u.password = password(c, "password");
        return new JsonObject();
    }

    private Object updatePassword(Call c) throws ApiError {
        User u = c.user();
        if (u.password == null || !u.password.equals(c.str("old_password"))) {
            throw new ApiError("wrong old password");
        }
        u.password = password(c, "new_password");
        return new JsonObject();
    }

    private Object bindAccount(Call c) throws ApiError {
        User u = c.user();
        String name = c.str("account");
        if (name == null || !name.matches("[A-Za-z0-9]{4,20}")) {
            throw new ApiError("invalid account name");
        }
        for (User other : server.users) {
            if (other != u && name.equalsIgnoreCase(other.user_name)) {
                throw new ApiError("the account name is taken");
            }
        }
        u.password = password(c, "password");
        u.user_name = name;
        return new JsonObject();
    }

    private Object findPassword(Call c, String field) throws ApiError {
        String to = c.str(field);
        User u = find(field, to);
        if (u == null) {
            throw new ApiError("no account with this " + field);
        }
        String password = password(c, "password");
        useCode(to, c.str("verify_code"));
        u.password = password;
        return new JsonObject();
    }

    private Object register(Call c, String field, String verifyKey) throws ApiError {
        String to = c.str(field);
        if (to == null || find(field, to) != null) {
            throw new ApiError("this " + field + " is already registered");
        }
        String password = password(c, "password");
        User inviter = inviter(c);
        if (server.seed.getAsJsonObject("config").get(verifyKey).getAsBoolean()) {
            useCode(to, c.str("verify_code"));
        }
        User u = newUser(inviter);
        if (field.equals("email")) {
            u.email = to;
        } else {
            u.phone = to;
        }
        u.password = password;
        return token(u);
    }

    /** type 0 (phone code) and 1 (Dypns) give a phone number, 3 (Google) an account id. */
    private Object registerByThird(Call c) throws ApiError {
        int type = (int) c.num("type", -1);
        String value = c.str("value");
        if (value == null || (type != 0 && type != 1 && type != 3)) {
            throw new ApiError("invalid sign-in");
        }
        if (type == 3 ? googleUsers.containsKey(value) : find("phone", value) != null) {
            throw new ApiError("already registered");
        }
        User u = newUser(inviter(c));
        if (type == 3) {
            googleUsers.put(value, u);
        } else {
            u.phone = value;
        }
        return token(u);
    }

    private User find(String field, String value) {
        for (User u : server.users) {
            if (value != null && value.equalsIgnoreCase(field.equals("email") ? u.email : u.phone)) {
                return u;
            }
        }
        return null;
    }

    private void useCode(String to, String code) throws ApiError {
        if (code == null || !code.equals(codes.get(to))) {
            throw new ApiError("wrong verification code");
        }
        codes.remove(to);
    }

    private static String password(Call c, String key) throws ApiError {
        String password = c.str(key);
        if (password == null || !password.matches("(?=.*[A-Za-z])(?=.*\\d).{6,20}")) {
            throw new ApiError("the password must be 6-20 characters with a letter and a digit");
        }
        return password;
    }

    /** The owner of the invite code; refused when the code is unknown, or missing while forced. */
    private User inviter(Call c) throws ApiError {
        String code = c.str("invite_code");
        if (code == null || code.isEmpty()) {
            if (server.seed.getAsJsonObject("config").get("is_invite_force").getAsBoolean()) {
                throw new ApiError("an invite code is required");
            }
            return null;
        }
        for (User u : server.users) {
            if (code.equalsIgnoreCase(u.invite_code)) {
                return u;
            }
        }
        throw new ApiError("unknown invite code");
    }

    private User newUser(User inviter) {
        User u = server.addUser();
        if (inviter != null) {
            u.inviter_id = inviter.id;
        }
        return u;
    }

    /** addUser gave the new account its token. */
    private static Map<String, Object> token(User u) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("token", u.token);
        return answer;
    }
}
