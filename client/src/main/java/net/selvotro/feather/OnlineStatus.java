package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

// 定义玩家在线状态的枚举类
public enum OnlineStatus {

    // 表示玩家在线，通过SerializedName注解指定序列化和反序列化时的字符串值
    @SerializedName("online")
    ONLINE,

    // 表示玩家离开，通过SerializedName注解指定序列化和反序列化时的字符串值
    @SerializedName("away")
    AWAY,

    // 表示玩家忙碌，通过SerializedName注解指定序列化和反序列化时的字符串值
    @SerializedName("busy")
    BUSY,

    // 表示玩家隐身，通过SerializedName注解指定序列化和反序列化时的字符串值
    @SerializedName("invisible")
    INVISIBLE,

    /**
     * 表示玩家离线
     */
    // 表示玩家离线，通过SerializedName注解指定序列化和反序列化时的字符串值
    @SerializedName("offline")
    OFFLINE
}
