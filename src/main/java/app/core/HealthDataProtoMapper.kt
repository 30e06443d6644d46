package app.core

import androidx.health.platform.client.proto.D0_2
import androidx.health.platform.client.proto.F0_2
import androidx.health.platform.client.proto.s_2
import app.hashing.HashUtils
import app.health.HealthData

fun HealthData.toProto(): D0_2 {
    val builder = D0_2.s()
    val timeSpec = TimeRangeMapper.toProto(time)
    // Every setter call below is preceded by builder.c(), and that pairing is kept throughout.
    builder.c()
    D0_2.p(builder.c as D0_2, timeSpec)
    val tagProtos = tags.map { tag ->
        val tagBuilder = s_2.s()
        tagBuilder.c()
        s_2.p(tagBuilder.c as s_2, tag.name)
        tagBuilder.a() as s_2
    }
    builder.c()
    D0_2.r(builder.c as D0_2, tagProtos)
    val recordProtos = records.map { record ->
        val recordBuilder = F0_2.s()
        recordBuilder.c()
        F0_2.r(recordBuilder.c as F0_2, record.id)
        // Only the hashed record name goes into the proto.
        val name = HashUtils.hash(record.name)
        recordBuilder.c()
        F0_2.p(recordBuilder.c as F0_2, name)
        val description = record.description
        // A null description leaves the field unset.
        if (description != null) {
            recordBuilder.c()
            F0_2.q(recordBuilder.c as F0_2, description)
        }
        recordBuilder.a() as F0_2
    }
    builder.c()
    D0_2.q(builder.c as D0_2, recordProtos)
    return builder.a() as D0_2
}
