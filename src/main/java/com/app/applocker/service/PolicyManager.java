package com.app.applocker.service;

/**
 * Device administration helper. DashBoardActivity only keeps a field of this type.
 */
public class PolicyManager {
}
