/*
 * Converts channel and profile entities to and from Bundle entries under fixed keys, with
 * extension wrappers around the same functions, plus small view-inflation helpers. Each put
 * function writes the keys its matching read function looks for, so a bundle filled by putChannel
 * or putProfile reads back through channelFromBundle or profileFromBundle.
 */
package app.database2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.data.EntityCollection
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.database.entity.ProfileEntity

fun EntityCollection.entityCount() = items().size

/**
 * Missing keys read as defaults: empty strings for name and rules, false for customChannel and 0
 * for channelId.
 */
fun channelFromBundle(bundle: Bundle) = ChannelEntity(
    bundle.getString("channelName", ""),
    bundle.getString("channelRules", ""),
    bundle.getBoolean("customChannel")
).apply {
    id = bundle.getLong("channelId")
    // putChannel omits ownerId when it is null, so a missing key leaves ownerId as the constructor
    // set it.
    if (bundle.containsKey("ownerId")) {
        ownerId = bundle.getLong("ownerId")
    }
}

/**
 * Returns null unless both name and id were written; pin reads as null when putProfile skipped it.
 */
fun profileFromBundle(bundle: Bundle) = if (bundle.containsKey("name") && bundle.containsKey("id")) {
    ProfileEntity(
        bundle.getString("name", ""),
        bundle.getString("permissions", ""),
        bundle.getString("url", ""),
        bundle.getString("pin")
    ).apply {
        id = bundle.getLong("id", -1L)
    }
} else null

fun putChannel(bundle: Bundle, channel: ChannelEntity) {
    bundle.run {
        putString("channelName", channel.name)
        putLong("channelId", channel.id)
        putBoolean("customChannel", channel.custom)
        putString("channelRules", channel.rules)
        channel.ownerId?.let {
            putLong("ownerId", it)
        }
    }
}

fun putProfile(bundle: Bundle, profile: ProfileEntity) {
    bundle.run {
        putLong("id", profile.id)
        putString("name", profile.name)
        putString("permissions", profile.permissions)
        putString("url", profile.imageUrl)
        profile.pin?.let {
            putString("pin", it)
        }
    }
}

/**
 * JvmName keeps this extension from clashing on the JVM with the top-level function of the same
 * name, which takes the same Bundle parameter.
 */
@JvmName("channelOf") fun Bundle.channelFromBundle() = channelFromBundle(this)

@JvmName("putChannelIn") fun Bundle.putChannel(channel: ChannelEntity) = putChannel(this, channel)

@JvmName("profileOf") fun Bundle.profileFromBundle() = profileFromBundle(this)

@JvmName("putProfileIn") fun Bundle.putProfile(profile: ProfileEntity) = putProfile(this, profile)

/** Inflates a layout with this as its parent, not attached. */
fun ViewGroup.inflate(layoutResId: Int): View = LayoutInflater.from(context).inflate(layoutResId, this, false)

/** [inflate] typed as the layout's root view. */
@Suppress("UNCHECKED_CAST")
fun <V : View> ViewGroup.inflate2(layoutResId: Int): V = inflate(layoutResId) as V
