/*
 * Empty marker event; MineFragment re-reads the user name whenever one is delivered.
 */
package com.ds.video.jiasu.entity;

public final class UserEvent {}
