/*
 * A viewer profile that stores its permissions as a JSON string and parses them on demand. id sits
 * outside the constructor, so the generated equals, hashCode and copy ignore it.
 */
package prirelor.quasi.tv.data.database.entity

import com.squareup.moshi.JsonClass
import g8.AppUtils
import prirelor.quasi.tv.data.model.ProfilePermissions

@JsonClass(generateAdapter = true)
data class ProfileEntity(
    val name: String,
    val permissions: String,
    val imageUrl: String,
    val pin: String?
) {
    /**
     * Stays 0 until it is assigned after construction, because id is not a constructor parameter.
     */
    var id: Long = 0

    /**
     * Unlike copy(), this sets id on the new instance, taking this one's id unless profileId is
     * given.
     */
    fun deepCopy(
        profileId: Long = id,
        name: String = this.name,
        permissions: String = this.permissions,
        imageUrl: String = this.imageUrl,
        pin: String? = this.pin
    ) : ProfileEntity {
        val temp = ProfileEntity(name, permissions, imageUrl, pin)
        temp.id = profileId

        return temp
    }

    // Falls back to default permissions when the stored JSON is missing or malformed
    fun getProfilePermissions() : ProfilePermissions {
        val moshiAdapter = AppUtils.serializerFor(ProfilePermissions::class.java)

        return try {
            moshiAdapter.fromJson(permissions) ?: ProfilePermissions()
        } catch (e: Exception) { ProfilePermissions() }
    }

}
