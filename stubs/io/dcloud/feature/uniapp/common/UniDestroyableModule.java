package io.dcloud.feature.uniapp.common;

/**
 * Stand-in for uni-app's module that the host destroys with its page (uni-app is served by no
 * registry).
 */
public abstract class UniDestroyableModule extends UniModule {

  public abstract void destroy();
}
