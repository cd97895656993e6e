package sidemenu

import prirelor.quasi.tv.data.database.entity.ProfileEntity

/** The side menu as its presenter sees it: shows the current profile, and clears on destroy. */
interface SideMenuView {
    fun showProfile(profile: ProfileEntity)

    fun clear()
}
