package billing

import app.settings2.AppSettings
import prefs.SettingsHolder

// The tier flags (AppSettings' upgrade_* settings) under the names the upgrade screen and the billing code use.
var AppSettings.isProUpgraded: Boolean get() = purchasedProUpgrade; set(value) { purchasedProUpgrade = value }
var AppSettings.isPremiumUpgraded: Boolean get() = purchasedPremiumUpgrade; set(value) { purchasedPremiumUpgrade = value }
var AppSettings.isProToPremiumUpgraded: Boolean get() = purchasedProToPremiumUpgrade; set(value) { purchasedProToPremiumUpgrade = value }
var AppSettings.isUltimateUpgraded: Boolean get() = purchasedUltimateUpgrade; set(value) { purchasedUltimateUpgrade = value }
var AppSettings.isProToUltimateUpgraded: Boolean get() = purchasedProToUltimateUpgrade; set(value) { purchasedProToUltimateUpgrade = value }
var AppSettings.isPremiumToUltimateUpgraded: Boolean get() = purchasedPremiumToUltimateUpgrade; set(value) { purchasedPremiumToUltimateUpgrade = value }

// The same flags as Rx preferences, which the upgrade screen watches to rebuild its list.
val AppSettings.proLicenseState get() = SettingsHolder.rxSettings.getBoolean("upgrade_unlimitedChannels", false)
val AppSettings.premiumLicenseState get() = SettingsHolder.rxSettings.getBoolean("upgrade_premium", false)
val AppSettings.proToPremiumLicenseState get() = SettingsHolder.rxSettings.getBoolean("upgrade_proToPremium", false)
val AppSettings.ultimateLicenseState get() = SettingsHolder.rxSettings.getBoolean("upgrade_ultimate", false)
val AppSettings.proToUltimateLicenseState get() = SettingsHolder.rxSettings.getBoolean("upgrade_proToUltimate", false)
val AppSettings.premiumToUltimateLicenseState get() = SettingsHolder.rxSettings.getBoolean("upgrade_premiumToUltimate", false)
