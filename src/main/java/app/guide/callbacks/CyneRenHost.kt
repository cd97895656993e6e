package app.guide.callbacks

/** What holds the guide's programme cells: a click on a cell hands it its schedule (ScheduleClickListener). */
interface CyneRenHost {
    fun setListener(schedule: h6.b_2<*>)
}
