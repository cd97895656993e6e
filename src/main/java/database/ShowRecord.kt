package database

/** What a show and a movie have in common in the library. */
interface ShowRecord {
    var id: String
    var name: String
    var key: String
    var year: Long
    var thumb: String
}
