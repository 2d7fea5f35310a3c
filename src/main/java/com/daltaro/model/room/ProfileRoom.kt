/*
 * Describes a profile room for a user id and source, with a Builder that gathers those plus room
 * id, orientation and tracking and copies them onto a new ProfileRoom, assigning its own two
 * properties directly and the rest through Room's setters.
 */
package com.daltaro.model.room

import com.fasterxml.jackson.annotation.JsonProperty
import com.daltaro.model.ComponentHandlerMapping
import com.daltaro.model.Tracking
import com.daltaro.profile.ProfileFragment

@ComponentHandlerMapping(ProfileFragment::class)
data class ProfileRoom(
    var source: String = "",
    @field:JsonProperty("user.id") var userId: String = ""
) : Room() {

    class Builder {
        private var source = ""
        private var userId = ""
        private var roomId = ""
        /**
         * build() always passes orientation and tracking, so an untouched Builder still sets TOP
         * and a fresh Tracking on the room.
         */
        private var orientation = Orientation.TOP
        private var tracking = Tracking()

        fun build(): ProfileRoom {
            return ProfileRoom().apply {
                userId = this@Builder.userId
                source = this@Builder.source
                setId(this@Builder.roomId)
                setOrientation(this@Builder.orientation)
                setTracking(this@Builder.tracking)
            }
        }

        /**
         * Ignores every field collected by this Builder.
         */
        fun emptyBuild(): ProfileRoom {
            return ProfileRoom()
        }

        fun setUserId(userId: String): Builder {
            this.userId = userId
            return this
        }

        fun setSource(source: String): Builder {
            this.source = source
            return this
        }

        fun setRoomId(roomId: String): Builder {
            this.roomId = roomId
            return this
        }

        fun setOrientation(orientation: Orientation): Builder {
            this.orientation = orientation
            return this
        }

        fun setTracking(tracking: Tracking): Builder {
            this.tracking = tracking
            return this
        }
    }

    companion object {
        const val serialVersionUID = -8751241498213905966L
        const val CURRENT_USER = "current_user"
        const val DEFAULT_ROOM_ID = "profile_room_default_id"
    }
}
