package com.calvenia.stub;

/** An account of the stub server; seeded ones are found by their device id. */
public class User {
    public long id;
    public String device_id;
    public String token;
    public String user_name;
    public String email;
    public String phone;
    public String password;
    public double balance;
    public String invite_code;
    public long inviter_id;
    public long create_time;
}
