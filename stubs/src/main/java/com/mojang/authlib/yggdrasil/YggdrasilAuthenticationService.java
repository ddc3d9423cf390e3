// Stand-in for Mojang's authlib com.mojang.authlib.yggdrasil.YggdrasilAuthenticationService: no sign-in service is
// reachable here, so the user services it creates fail every call with AuthenticationException.
package com.mojang.authlib.yggdrasil;

import java.net.Proxy;

import com.mojang.authlib.exceptions.AuthenticationException;
import com.mojang.authlib.minecraft.UserApiService;

public class YggdrasilAuthenticationService {
    private final Proxy proxy;

    public YggdrasilAuthenticationService(Proxy proxy) {
        this.proxy = proxy;
    }

    public UserApiService createUserApiService(String accessToken) {
        return () -> {
            throw new AuthenticationException("No authentication service is available");
        };
    }
}
