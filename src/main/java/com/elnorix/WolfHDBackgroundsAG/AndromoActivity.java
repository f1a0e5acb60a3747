package com.elnorix.WolfHDBackgroundsAG;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen of the app: it sets the content view, shows the action bar and its Up
 * arrow, and leads Up to the screen's parent.
 */
public abstract class AndromoActivity
extends AppCompatActivity
{
    public static class ThemeHelper
    {
        /**
         * Whether the app's theme is the named theme, read from the theme's resource name.
         */
        public boolean hasTheme(final Context context, final String theme)
        {
            final int themeId = context.getApplicationInfo().theme;
            
            return (themeId != 0) && context.getResources().getResourceEntryName(themeId).toLowerCase().contains(theme.toLowerCase());
        }
    }
    
    protected abstract String getActivityTitleForAnalytics();
    
    protected abstract String getActivityTypeForAnalytics();
    
    protected abstract boolean getHandleCustomWindowColor();
    
    public abstract String[] getParentClassNamesArray();
    
    protected abstract boolean isDetailActivity();
    
    protected abstract boolean isParentReachable();
    
    protected abstract boolean isToolbarEnabled();
    
    protected abstract void setContentView();
    
    public void onDelayedAdLoad()
    {
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView();
        
        final ActionBar actionBar = this.getSupportActionBar();
        
        if (actionBar != null)
        {
            if (this.isToolbarEnabled())
            {
                actionBar.show();
                actionBar.setDisplayHomeAsUpEnabled(this.isParentReachable());
            }
            else
            {
                actionBar.hide();
            }
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // Up starts the first parent class; CLEAR_TOP returns to it when it is already in the task.
        if ((item.getItemId() == android.R.id.home) && (this.isParentReachable()))
        {
            try
            {
                final Intent intent = new Intent(this, Class.forName(this.getParentClassNamesArray()[0]));
                
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Navigator.start(this, intent);
                return true;
            }
            catch (final ClassNotFoundException e)
            {
            }
        }
        return super.onOptionsItemSelected(item);
    }
    
    protected void setToolbarTitle(final int titleId)
    {
        final ActionBar actionBar = this.getSupportActionBar();
        
        if (actionBar != null)
        {
            actionBar.setTitle(titleId);
        }
    }
}
