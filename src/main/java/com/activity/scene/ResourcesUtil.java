/*
 * Turns a typed array resource into a plain array of the resource ids it lists.
 */
package com.activity.scene;

import android.content.Context;
import android.content.res.TypedArray;

public class ResourcesUtil {

    /**
     * The resource ids held by a typed array resource.
     */
    public static int[] getArrayResources(Context context, int s32ArrayId) {
        TypedArray typedArray = context.getResources().obtainTypedArray(s32ArrayId);
        int[] arrayIds = new int[typedArray.length()];
        for (int i = 0; i < arrayIds.length; i++) {
            // An entry that is not a resource reference comes out as 0, the default passed here.
            arrayIds[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();
        return arrayIds;
    }
}
