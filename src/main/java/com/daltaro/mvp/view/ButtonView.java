/*
 * Contract for a view that displays one Button and toggles its visibility.
 */
package com.daltaro.mvp.view;

import com.daltaro.model.festival.Button;

public interface ButtonView
{
    void show();
    void hide();
    void setButton(final Button button);
}
