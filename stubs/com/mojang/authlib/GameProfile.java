// Stand-in for Minecraft's authlib profile.
package com.mojang.authlib;

public record GameProfile(String name) {}
