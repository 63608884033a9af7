/*
 * Stand-in for the class that the data-binding compiler generates in an app. This build runs
 * no data-binding compiler. The library reads TARGET_MIN_SDK (the app's minSdkVersion), and
 * asks for the binding of a layout that a ViewStubProxy inflates: the layouts that the app's
 * stubs inflate (toolbar, music controls) declare no binding, so there is none.
 */
package android.databinding;

import android.view.View;

class DataBinderMapper {
    static final int TARGET_MIN_SDK = 21;

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return null;
    }
}
