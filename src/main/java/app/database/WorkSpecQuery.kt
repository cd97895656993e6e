/*
 * Runs one of several fixed actions, chosen by an integer selector, on an untyped receiver that
 * each branch casts to the type it needs. Selector 0 lists pending work specs, selector 3 counts
 * movie rows, and any other unmatched value turns a prepared statement's first column into a built
 * set of Ints. Selector 0 filters on schedule_requested_at, which DatabaseQuery selector 0 sets to
 * -1 for every state-0 row. After that reset, this query returns none of those rows until the
 * column is given another value. Connection branches close their statement in finally; the
 * statement branch leaves closing to its caller.
 */
package app.database

import androidx.work.Data
import app.collections.SetBuilder
import app.sets.SetBuilders
import app.work.Constraints
import io.ktor.client.plugins.websocket.f
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.c
import sqlite.SqliteConnection
import sqlite.SqliteStatement
import sqlite.util.getColumnIndex
import java.util.ArrayList

/**
 * The selector is fixed at construction, so each instance always runs the same branch.
 */
class WorkSpecQuery(
	@JvmField val selector: Int,
) : (Any?) -> Any? {

	override fun invoke(receiver: Any?): Any? = when (selector) {
		0 -> {
			receiver as SqliteConnection

			// For example, a row with state 0 and schedule_requested_at 1000 is returned, while
			// one holding -1 is skipped.
			val statement = receiver.prepare("SELECT * FROM workspec WHERE state=0 AND schedule_requested_at<>-1")
			try {
				// All 33 column indexes are resolved by name once, before stepping through the
				// rows.
				val idIndex = statement.getColumnIndex("id")
				val stateIndex = statement.getColumnIndex("state")
				val workerClassNameIndex = statement.getColumnIndex("worker_class_name")
				val inputMergerClassNameIndex = statement.getColumnIndex("input_merger_class_name")
				val inputIndex = statement.getColumnIndex("input")
				val outputIndex = statement.getColumnIndex("output")
				val initialDelayIndex = statement.getColumnIndex("initial_delay")
				val intervalDurationIndex = statement.getColumnIndex("interval_duration")
				val flexDurationIndex = statement.getColumnIndex("flex_duration")
				val runAttemptCountIndex = statement.getColumnIndex("run_attempt_count")
				val backoffPolicyIndex = statement.getColumnIndex("backoff_policy")
				val backoffDelayDurationIndex = statement.getColumnIndex("backoff_delay_duration")
				val lastEnqueueTimeIndex = statement.getColumnIndex("last_enqueue_time")
				val minimumRetentionDurationIndex = statement.getColumnIndex("minimum_retention_duration")
				val scheduleRequestedAtIndex = statement.getColumnIndex("schedule_requested_at")
				val runInForegroundIndex = statement.getColumnIndex("run_in_foreground")
				val outOfQuotaPolicyIndex = statement.getColumnIndex("out_of_quota_policy")
				val periodCountIndex = statement.getColumnIndex("period_count")
				val generationIndex = statement.getColumnIndex("generation")
				val nextScheduleTimeOverrideIndex = statement.getColumnIndex("next_schedule_time_override")
				val nextScheduleTimeOverrideGenerationIndex = statement.getColumnIndex("next_schedule_time_override_generation")
				val stopReasonIndex = statement.getColumnIndex("stop_reason")
				val traceTagIndex = statement.getColumnIndex("trace_tag")
				val backoffOnSystemInterruptionsIndex = statement.getColumnIndex("backoff_on_system_interruptions")
				val requiredNetworkTypeIndex = statement.getColumnIndex("required_network_type")
				val requiredNetworkRequestCompatIndex = statement.getColumnIndex("required_network_request")
				val requiresChargingIndex = statement.getColumnIndex("requires_charging")
				val requiresDeviceIdleIndex = statement.getColumnIndex("requires_device_idle")
				val requiresBatteryNotLowIndex = statement.getColumnIndex("requires_battery_not_low")
				val requiresStorageNotLowIndex = statement.getColumnIndex("requires_storage_not_low")
				val contentTriggerUpdateDelayMillisIndex = statement.getColumnIndex("trigger_content_update_delay")
				val contentTriggerMaxDelayMillisIndex = statement.getColumnIndex("trigger_max_content_delay")
				val contentUriTriggersIndex = statement.getColumnIndex("content_uri_triggers")
				val result = ArrayList<WorkSpec>()
				while (statement.step()) {
					// Constraints are built first from the constraint columns. Blob columns are
					// decoded by WorkTypeConverters, and any nonzero flag reads as true.
					val constraints = Constraints(
						requiredNetworkRequest = WorkTypeConverters.toNetworkRequest(statement.getBlob(requiredNetworkRequestCompatIndex)),
						requiredNetworkType = WorkTypeConverters.intToNetworkType(statement.getLong(requiredNetworkTypeIndex).toInt()),
						requiresCharging = statement.getLong(requiresChargingIndex).toInt() != 0,
						requiresDeviceIdle = statement.getLong(requiresDeviceIdleIndex).toInt() != 0,
						requiresBatteryNotLow = statement.getLong(requiresBatteryNotLowIndex).toInt() != 0,
						requiresStorageNotLow = statement.getLong(requiresStorageNotLowIndex).toInt() != 0,
						contentTriggerUpdateDelayMillis = statement.getLong(contentTriggerUpdateDelayMillisIndex),
						contentTriggerMaxDelayMillis = statement.getLong(contentTriggerMaxDelayMillisIndex),
						contentUriTriggers = WorkTypeConverters.toContentUriTriggers(statement.getBlob(contentUriTriggersIndex)),
					)
					// Enum-like columns are stored as integers and mapped back through
					// WorkTypeConverters. The input and output blobs are rebuilt with
					// Data.fromByteArray, and the count fields are Longs cut to Int.
					val element = WorkSpec(
						id = statement.getText(idIndex),
						state = WorkTypeConverters.intToState(statement.getLong(stateIndex).toInt()),
						workerClassName = statement.getText(workerClassNameIndex),
						inputMergerClassName = statement.getText(inputMergerClassNameIndex),
						input = Data.fromByteArray(statement.getBlob(inputIndex)),
						output = Data.fromByteArray(statement.getBlob(outputIndex)),
						initialDelay = statement.getLong(initialDelayIndex),
						intervalDuration = statement.getLong(intervalDurationIndex),
						flexDuration = statement.getLong(flexDurationIndex),
						constraints = constraints,
						runAttemptCount = statement.getLong(runAttemptCountIndex).toInt(),
						backoffPolicy = WorkTypeConverters.intToBackoffPolicy(statement.getLong(backoffPolicyIndex).toInt()),
						backoffDelayDuration = statement.getLong(backoffDelayDurationIndex),
						lastEnqueueTime = statement.getLong(lastEnqueueTimeIndex),
						minimumRetentionDuration = statement.getLong(minimumRetentionDurationIndex),
						scheduleRequestedAt = statement.getLong(scheduleRequestedAtIndex),
						isRunInForeground = statement.getLong(runInForegroundIndex).toInt() != 0,
						outOfQuotaPolicy = WorkTypeConverters.intToOutOfQuotaPolicy(statement.getLong(outOfQuotaPolicyIndex).toInt()),
						periodCount = statement.getLong(periodCountIndex).toInt(),
						generation = statement.getLong(generationIndex).toInt(),
						nextScheduleTimeOverride = statement.getLong(nextScheduleTimeOverrideIndex),
						nextScheduleTimeOverrideGeneration = statement.getLong(nextScheduleTimeOverrideGenerationIndex).toInt(),
						stopReason = statement.getLong(stopReasonIndex).toInt(),
						traceTag = if (statement.isNull(traceTagIndex)) null else statement.getText(traceTagIndex),
						backoffOnSystemInterruptions = if (statement.isNull(backoffOnSystemInterruptionsIndex)) {
							// This column has three outcomes: NULL gives null, 0 gives false and
							// any other value gives true.
							null
						} else {
							statement.getLong(backoffOnSystemInterruptionsIndex).toInt() != 0
						},
					)
					result.add(element)
				}

				// When no row matches, the result is an empty list.
				result
			} finally {
				statement.close()
			}
		}

		// Selectors 1 and 2 only cast the receiver and delegate to the named call.
		1 -> (receiver as HttpRequestBuilder).c()
		2 -> (receiver as HttpRequestBuilder).f()
		3 -> {
			receiver as SqliteConnection

			// COUNT(*) returns exactly one row, even for an empty table.
			val statement = receiver.prepare("SELECT COUNT(*) from movie")
			try {
				// The result is a Long, and the guard falls back to 0L if step() finds no row.
				if (statement.step()) statement.getLong(0) else 0L
			} finally {
				statement.close()
			}
		}

		else -> {
			// This branch receives an already prepared statement, not a connection, and never
			// closes it, so the caller keeps ownership of it.
			receiver as SqliteStatement

			val result = SetBuilder<Int>()
			while (receiver.step()) {
				// Only column 0 is read, as a Long cut to Int; for example, 7 stays 7.
				result.add(receiver.getLong(0).toInt())
			}

			// The builder's result becomes the return value; a statement with no rows adds nothing
			// before the build.
			SetBuilders.build(result)
		}
	}
}
