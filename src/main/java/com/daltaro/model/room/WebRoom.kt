package com.daltaro.model.room

import com.daltaro.model.ComponentHandlerMapping
import com.daltaro.model.Tracking
import com.daltaro.room.web.WebViewFragment

/**
 * Web Room that is used to specify the URL that should be opened by our webView object.
 *
 * @param contentURL The URL that should be opened by the webview.
 */
@ComponentHandlerMapping(WebViewFragment::class)
data class WebRoom(
    val contentURL: String = "",
    val htmlString: String = ""
) : Room() {

    class Builder {
        /**
         * An unset id stays "", so build() then gives the room an empty id.
         */
        private var id = ""
        private var tracking = Tracking()
        /**
         * Only the id and tracking are applied. contentURL and htmlString stay empty because this
         * builder has no setters for them.
         */
        fun build(): WebRoom {
            return WebRoom().apply {
                setId(this@Builder.id)
                setTracking(this@Builder.tracking)
            }
        }

        fun setId(id: String): Builder {
            this.id = id
            return this
        }

        fun setTracking(tracking: Tracking): Builder {
            this.tracking = tracking
            return this
        }
    }

    /**
     * The fixed serialVersionUID keeps Java-serialized WebRoom instances readable across builds.
     */
    companion object {
        const val serialVersionUID = 6897353326528077716L
    }
}
