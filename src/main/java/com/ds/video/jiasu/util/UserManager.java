/*
 * Keeps the current user as Gson JSON under the "user" key of the private "user" preferences.
 * Every read parses it again, so isLogin and isVip reflect the latest saveUser or logout.
 */
package com.ds.video.jiasu.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ds.video.jiasu.App;
import com.ds.video.jiasu.loginAndVip.model.User;
import com.google.gson.Gson;

/**
 * The logged-in user, kept in SharedPreferences across restarts.
 */
public class UserManager {
    private static final UserManager instance = new UserManager();

    public static UserManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return App.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public boolean isLogin() {
        return getCurUser() != null;
    }

    public boolean isVip() {
        // A logged-in user counts as VIP when getIsVip is any non-zero value.
        return isLogin() && getCurUser().getIsVip() != 0;
    }

    public User getCurUser() {
        return new Gson().fromJson(prefs().getString("user", null), User.class);
    }

    public void saveUser(User user) {
        prefs().edit().putString("user", new Gson().toJson(user)).apply();
    }

    public void logout() {
        prefs().edit().remove("user").apply();
    }
}
