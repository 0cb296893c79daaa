/*
 * Forwards each suspending call of a, with its argument, to produceNewData.
 */
package app.producer

import H6.l_2
import n0.d_2
import n0.e_2

class NewDataProducer(@JvmField val produceNewData: l_2) : e_2 {
    override suspend fun a(installer: d_2) = produceNewData.invoke(installer)
}
