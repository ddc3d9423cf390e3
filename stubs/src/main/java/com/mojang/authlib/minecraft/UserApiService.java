// Stand-in for Mojang's authlib com.mojang.authlib.minecraft.UserApiService: the signed-in user's account service.
package com.mojang.authlib.minecraft;

import com.mojang.authlib.exceptions.AuthenticationException;

public interface UserApiService {
    /** What an offline or unauthenticated user gets. */
    UserProperties OFFLINE_PROPERTIES = new UserProperties();

    UserProperties fetchProperties() throws AuthenticationException;

    /** The account's properties; none are read by the code here. */
    record UserProperties() {
    }
}
