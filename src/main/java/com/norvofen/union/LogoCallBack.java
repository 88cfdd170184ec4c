package com.norvofen.union;

/**
 * The game's logo screen: startLogo asks it to show the platform logo and later to close it.
 */
public interface LogoCallBack {
    void showLogo(int drawableResId, int argbColor);

    void endLogo();
}
