/*
 * Carries the category, channel and optional sub-item to play as a Parcelable. writeToParcel
 * writes ten ints, with booleans as 1 or 0, and PlayDataCreator reads them back in the same order,
 * treating any non-zero as true. Sub ids default to -1.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelable payload describing the category, channel and sub-item to play.
 */
data class PlayData(
    val catId: Int,
    val chId: Int,
    val isMovie: Boolean = false,
    val isSubChannel: Boolean = false,
    val subChId: Int = -1,
    val isSubMovie: Boolean = false,
    val subMvId: Int = -1,
    val isSeries: Boolean = false,
    val isSubSeries: Boolean = false,
    val subSrId: Int = -1
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * The write order must match createFromParcel field for field, because reordering either side
     * shifts every later value into the wrong property.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(catId)
        dest.writeInt(chId)
        dest.writeInt(if (isMovie) 1 else 0)
        dest.writeInt(if (isSubChannel) 1 else 0)
        dest.writeInt(subChId)
        dest.writeInt(if (isSubMovie) 1 else 0)
        dest.writeInt(subMvId)
        dest.writeInt(if (isSeries) 1 else 0)
        dest.writeInt(if (isSubSeries) 1 else 0)
        dest.writeInt(subSrId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlayData> = PlayDataCreator()
    }
}

class PlayDataCreator : Parcelable.Creator<PlayData> {
    override fun createFromParcel(parcel: Parcel): PlayData {
        return PlayData(
            catId = parcel.readInt(),
            chId = parcel.readInt(),
            isMovie = parcel.readInt() != 0,
            isSubChannel = parcel.readInt() != 0,
            subChId = parcel.readInt(),
            isSubMovie = parcel.readInt() != 0,
            subMvId = parcel.readInt(),
            isSeries = parcel.readInt() != 0,
            isSubSeries = parcel.readInt() != 0,
            subSrId = parcel.readInt()
        )
    }

    /**
     * Returns an array of the requested size filled with nulls.
     */
    override fun newArray(size: Int): Array<PlayData?> {
        return arrayOfNulls(size)
    }
}
