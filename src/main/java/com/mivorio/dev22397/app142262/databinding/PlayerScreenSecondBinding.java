/*
 * Binds a player screen layout that holds a drawer, an app bar stub, a music controls stub, a
 * background image and banner and ad containers to typed fields. No variables or observed data are
 * involved. The constructor maps the inflated views once into a 10-slot array and assigns each
 * slot to a field. invalidateAll, executeBindings and hasPendingBindings read and write one dirty
 * flag while holding the instance lock.
 */
package com.mivorio.dev22397.app142262.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.Space;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivorio.dev22397.app142262.R;

public final class PlayerScreenSecondBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Gives view ids their slots 2 through 9 in the mapped array; the drawer and coordinator
     * layouts fill slots 0 and 1 without an id entry.
     */
    private static final SparseIntArray viewIndexById = new SparseIntArray();
    public final ViewStubProxy appBarStub;
    public final ImageView backgroundImage;
    public final FrameLayout bannerAdContainer;
    public final View bannerDivider;
    public final View bannerScrim;
    public final Space bannerScrimStart;
    public final LinearLayout contentAdLayout;
    public final DrawerLayout drawerLayout;
    /**
     * Becomes 1 in invalidateAll and 0 in executeBindings; the constructor's invalidateAll call
     * overwrites the -1 start.
     */
    private long dirtyFlags = -1;
    public final CoordinatorLayout coordinatorLayout;
    public final ViewStubProxy musicControlsStub;

    static {
        viewIndexById.put(R.id.background_image, 2);
        viewIndexById.put(R.id.app_bar, 3);
        viewIndexById.put(R.id.music_controls, 4);
        viewIndexById.put(R.id.bannerScrimStart, 5);
        viewIndexById.put(R.id.bannerScrim, 6);
        viewIndexById.put(R.id.bannerDivider, 7);
        viewIndexById.put(R.id.bannerAdStaticContainer, 8);
        viewIndexById.put(R.id.contentAdLayout, 9);
    }

    public PlayerScreenSecondBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Fills a 10-element array in a single pass over the view tree, so each cast below depends
        // on the slot assigned by viewIndexById or by the root tags.
        Object[] bindings = mapBindings(bindingComponent, root, 10, includes, viewIndexById);
        this.appBarStub = new ViewStubProxy((ViewStub) bindings[3]);
        // Attaches the stub to this binding so that whatever binding it inflates later belongs to
        // this one.
        this.appBarStub.setContainingBinding(this);
        this.backgroundImage = (ImageView) bindings[2];
        this.bannerAdContainer = (FrameLayout) bindings[8];
        this.bannerDivider = (View) bindings[7];
        this.bannerScrim = (View) bindings[6];
        this.bannerScrimStart = (Space) bindings[5];
        this.contentAdLayout = (LinearLayout) bindings[9];
        this.drawerLayout = (DrawerLayout) bindings[0];
        // Drops the tag once the view is held by its typed field.
        this.drawerLayout.setTag(null);
        this.coordinatorLayout = (CoordinatorLayout) bindings[1];
        this.coordinatorLayout.setTag(null);
        this.musicControlsStub = new ViewStubProxy((ViewStub) bindings[4]);
        this.musicControlsStub.setContainingBinding(this);
        // Records this binding on the root view so it can be looked up from that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero observed fields registered, nothing here can flag the binding for a rebind.
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object value) {
        return true;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
        // getBinding returns null until a stub is inflated, so only inflated stubs have their
        // bindings run.
        if (this.appBarStub.getBinding() != null) {
            executeBindingsOn(this.appBarStub.getBinding());
        }
        if (this.musicControlsStub.getBinding() != null) {
            executeBindingsOn(this.musicControlsStub.getBinding());
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Checks only this binding's flag, not whether the stub bindings still have work
            // pending.
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }
}
