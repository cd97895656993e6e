/*
 * Provides a placeholder profile with id -99 and an extension property that parses permissions.
 */
@file:JvmName("ProfileEntityKt")

package prirelor.quasi.tv.data.database.entity

val NEW_PROFILE = ProfileEntity("Add Profile", "", "Add Profile", "Add Profile").apply { id = -99}

val ProfileEntity.profilePermissions get() = getProfilePermissions()
