// Stand-in for the Tracer crash-reporting SDK (ru.ok.tracer), which no registry serves:
// only the members this project calls; it holds what the previous launch left.
package ru.ok.tracer.session

import ru.ok.tracer.SystemState

class SessionStateStorage(val prevLaunchSystemState: SystemState?, val prevLaunchTs: Long)

class TagsStorage(val prevTags: Map<String, String>)
