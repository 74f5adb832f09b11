/*
 * Registers a counter event group with three events, shown, closed and clicked, each carrying
 * which promotion banner it concerns, and exposes one logging function per event.
 */
package com.intellij.go.frontback.statistics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

/** Counts how the welcome screen tab's promotion banners are seen, closed and followed. */
object GoWelcomeScreenTabUsageCollector : CounterUsagesCollector() {
  /**
   * Group id with version 1; the field and events below are registered in this group.
   */
  private val GROUP = EventLogGroup("go.welcome.screen.tab", 1)

  override fun getGroup(): EventLogGroup = GROUP

  /** The banner an event is about. */
  enum class PromotionBanner { Go126Features, FeaturesTrainer }

  /**
   * Values are limited to the constants of PromotionBanner, so each banner that logs needs a
   * constant there.
   */
  private val bannerField = EventFields.Enum("banner", PromotionBanner::class.java)
  private val bannerShown = GROUP.registerEvent("promotion.banner.shown", bannerField)
  private val bannerClosed = GROUP.registerEvent("promotion.banner.closed", bannerField)
  private val bannerClicked = GROUP.registerEvent("promotion.banner.clicked", bannerField)

  /**
   * Logged with a null project, so the events are not tied to any one project.
   */
  fun logBannerShown(banner: PromotionBanner) = bannerShown.log(null, banner)

  fun logBannerClosed(banner: PromotionBanner) = bannerClosed.log(null, banner)

  fun logBannerClicked(banner: PromotionBanner) = bannerClicked.log(null, banner)
}
