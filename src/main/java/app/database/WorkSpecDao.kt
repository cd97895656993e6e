/*
 * Declares the storage operations for work specs keyed by a string id: insert and update, lookups,
 * counts, per-id field setters, tag and input queries, deletion and a live view of work info. Only
 * the contract is shown; the implementation supplies the queries.
 */
package app.database

import android.annotation.SuppressLint
import androidx.work.Data
import app.data.LiveWorkInfos
import app.work.WorkState

/**
 * Suppresses the lint warning about parameters and return types that have no nullness annotations.
 */
@SuppressLint("UnknownNullness")
interface WorkSpecDao {

    fun insertWorkSpec(workSpec: WorkSpec)

    fun updateWorkSpec(workSpec: WorkSpec)

    fun getWorkSpecState(id: String): WorkState

    fun getWorkSpec(id: String): WorkSpec?

    fun getAllWorkSpecs(): List<WorkSpec>

    fun countAll(): Int

    fun countUnfinished(): Int

    fun getPeriodCount(id: String): Int

    fun getGeneration(id: String): Int

    fun getWorkSpecIdsByTag(id: String): List<String>

    fun getUnfinishedWorkSpecIds(): List<*>

    /**
     * Takes the state as a raw Int, while updateState takes a WorkState and returns an Int.
     */
    fun setState(state: Int, id: String)

    fun updateState(state: WorkState, id: String): Int

    fun getWorkSpecsForPeriod(startTime: Long): List<WorkSpec>

    fun getWorkInfoPojos(id: String): List<WorkSpec.WorkInfoPojo>

    fun getScheduledWorkSpecs(): List<WorkSpec>

    fun getRunningWorkSpecs(): List<WorkSpec>

    fun getRunAttemptCount(id: String): Int

    fun setOutput(output: Data, id: String)

    fun incrementPeriodCount(id: String)

    fun setNextScheduleTimeOverride(value: Long, id: String): Int

    fun setStopReason(reason: Int, id: String)

    fun setLastEnqueueTime(value: Long, id: String)

    fun getTagsForWorkSpec(id: String): List<String>

    fun getInputsForWorkSpec(id: String): List<Data>

    fun getLimitedWorkSpecs(limit: Int): List<WorkSpec>

    fun deleteById(workSpecId: String)

    fun getDataLiveWorkInfos(): LiveWorkInfos

}
