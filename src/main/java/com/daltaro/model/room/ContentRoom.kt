/*
 * Describes a content room with a stream URL and a descriptions flag, plus a Builder that fills in
 * only the inherited vip flag and id through Room's setters.
 */
package com.daltaro.model.room

import com.fasterxml.jackson.annotation.JsonProperty
import com.daltaro.model.ComponentHandlerMapping
import com.daltaro.room.content.ContentRoomFragment

@ComponentHandlerMapping(ContentRoomFragment::class)
data class ContentRoom(
    val indexedStreamURL: String = "",
    @field:JsonProperty("enable.descriptions") val isDescriptionsEnabled: Boolean = false
) : Room() {

    class Builder {

        private var vip: Boolean = false
        private var roomId = ""

        /**
         * Built rooms keep the empty URL and false descriptions flag; only vip and id come from
         * this Builder.
         */
        fun build(): ContentRoom {
            return ContentRoom().apply {
                setVip(this@Builder.vip)
                setId(this@Builder.roomId)
            }
        }

        /**
         * Ignores any values set on this Builder.
         */
        fun emptyBuild(): ContentRoom {
            return ContentRoom()
        }

        fun setVip(vip: Boolean): Builder {
            this.vip = vip
            return this
        }

        fun setRoomId(roomId: String): Builder {
            this.roomId = roomId
            return this
        }
    }

    companion object {
        private const val serialVersionUID = 9090106276906070150L
    }
}
