/*
 * Receives the int position of the photo that was clicked.
 */
package com.elnorix.WolfHDBackgroundsAG;

public interface ItemClickListener
{
    void onPhotoClick(int position);
}
