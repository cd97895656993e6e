package app.profiles

import logging.Logger

/** Called when a profile asked to be deleted is kept (the owner profile or an unknown id). */
fun onProfileNotDeleted(profileId: Long) = Logger.w("Profile $profileId not deleted")
