// Stand-in for the Folia server API, which no registry here serves: only what StrawMan calls, in the real packages.
package io.papermc.paper.threadedregions

/** Present on Folia only: StrawMan looks it up to know it runs on Folia. */
class RegionizedServer
