package com.calvenia.vpn.ui.login;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The login screen: only its name is used here (as a prefix of extras' keys).
 */
public class LoginActivity extends AppCompatActivity {
}
