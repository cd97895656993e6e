package search

/** The search screen as its presenter (QuasiSearchPresenter) sees it. */
interface SearchView
