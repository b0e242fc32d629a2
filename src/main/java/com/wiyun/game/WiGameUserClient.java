package com.wiyun.game;

/**
 * A client callback of the game SDK; WiGameBootstrap registers its @ExportedMethod methods.
 */
public abstract class WiGameUserClient {
}
