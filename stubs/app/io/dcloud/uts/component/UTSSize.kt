// Stand-in for the UTS runtime's component size (io.dcloud.uts.component.UTSSize): the size the host lays a
// native component out with.
package io.dcloud.uts.component

open class UTSSize(var width: Float, var height: Float)
