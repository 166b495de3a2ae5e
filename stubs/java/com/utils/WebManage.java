// Stand-in for the game engine's WebManage: only the context the game hands it.
package com.utils;

import android.content.Context;

public class WebManage {
    public static Context mcontext;
}
