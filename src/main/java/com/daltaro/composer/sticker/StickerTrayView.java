package com.daltaro.composer.sticker;

import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.festival.Sticker;

import java.util.List;

/**
 * Callbacks the sticker presenter uses to hand over the list, report post results, open the pay
 * gate and refresh.
 */
public interface StickerTrayView extends ComponentAwareHandler
{
    void onStickerFailed();

    void onStickerSuccess();

    void onUserModelChanged();

    void openPayGate();

    void setStickers(List<Sticker> stickers);
}
