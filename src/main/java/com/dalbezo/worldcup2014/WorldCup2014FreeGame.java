package com.dalbezo.worldcup2014;

/**
 * The free edition: the group stages are open, the knock-out rounds need the purchase.
 */
public class WorldCup2014FreeGame extends WorldCup2014Game
{
    @Override
    public boolean isFull()
    {
        return false;
    }

    @Override
    public String getAppName()
    {
        return getString(R.string.app_name);
    }

    @Override
    public String getPackage()
    {
        return getPackageName();
    }
}
