/*
 * Holds a Build.DEVICE value, a Build.MODEL value and Plex client profile extras that
 * ClientHeaders compares against or appends to its query strings. Within the extras, "%26" stands
 * for an encoded '&', so each extra stays one query parameter when appended after
 * "X-Plex-Client-Profile-Extra=".
 */
package prirelor.quasi.tv.data.client

object ClientProfiles {

    /**
     * ClientHeaders compares this value with Build.DEVICE to pick the device name and profile.
     */
    const val CHROMECAST_GOOGLE_TV_DEVICE = "sabrina"

    const val CHROMECAST_GOOGLE_TV_PROFILE_EXTRA = "add-limitation(scope=videoCodec%26scopeName=h264%26type=upperBound%26name=video.level%26value=51)+add-limitation(scope=videoCodec%26scopeName=*%26type=upperBound%26name=video.width%26value=3840%26replace=true)+add-limitation(scope=videoCodec%26scopeName=*%26type=upperBound%26name=video.height%26value=2160%26replace=true)+add-transcode-target(type=videoProfile%26context=streaming%26protocol=dash%26container=mkv%26videoCodec=h264,hevc,mpeg2video%26audioCodec=aac,ac3%26subtitleCodec=ass,pgs,subrip,dvd_subtitle,mov_text,vtt,dvb_subtitle,eia_608,eia_708%26replace=true)+add-limitation(scope=videoAudioCodec%26scopeName=aac%26type=upperBound%26name=audio.channels%26value=8%26replace=true)+add-transcode-target-audio-codec(type=videoProfile%26context=streaming%26protocol=dash%26audioCodec=ac3)+add-limitation(scope=videoCodec%26scopeName=*%26type=NotMatch%26name=video.anamorphic%26value=999%26replace=true)+add-transcode-target(type=subtitleProfile%26context=streaming%26protocol=http%26container=mkv%26subtitleCodec=srt)+append-transcode-target-codec(type=videoProfile%26context=streaming%26protocol=dash%26videoCodec=mpeg2video)+append-transcode-target-codec(type=videoProfile%26context=streaming%26protocol=dash%26videoCodec=hevc)+add-limitation(scope=videoCodec%26scopeName=hevc%26type=Match%26name=video.profile%26list=main|main 10)+add-limitation(scope=videoTranscodeTarget%26scopeName=hevc%26scopeType=videoCodec%26context=streaming%26protocol=dash%26type=match%26name=video.colorTrc%26list=smpte2084|bt709|bt470m|smpte240m|smpte170m|bt470bg|bt2020-10%26isRequired=false)"

    /**
     * Compared with Build.MODEL, alongside the ARC flag, to choose the Windows 11 profile extra.
     */
    const val WINDOWS_11_DEVICE = "Subsystem for Android(TM)"

    /**
     * Allows only h264 and mpeg2video video, aac audio and vtt or eia_608 subtitles.
     */
    const val WINDOWS_11_PROFILE_EXTRA = "add-transcode-target(type=videoProfile%26context=streaming%26protocol=dash%26container=mkv%26videoCodec=h264,mpeg2video%26audioCodec=aac%26subtitleCodec=vtt,eia_608%26replace=true)"

    /**
     * Same as the Windows 11 target but also allows hevc video.
     */
    const val PLEX_DEFAULT_PROFILE_EXTRA = "add-transcode-target(type=videoProfile%26context=streaming%26protocol=dash%26container=mkv%26videoCodec=h264,hevc,mpeg2video%26audioCodec=aac%26subtitleCodec=vtt,eia_608%26replace=true)"
}
