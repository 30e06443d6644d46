package app.core

import androidx.health.platform.client.proto.H0_2
import androidx.health.platform.client.proto.s_2
import androidx.health.platform.client.proto.y_2
import app.health.HealthRequest
import app.records.RecordTypeNames

fun toProto(request: HealthRequest): H0_2 {
    val builder = H0_2.u()
    val recordType = request.recordType
    val typeBuilder = y_2.s()
    // Record types with no name entry throw before any field is set.
    val typeName = RecordTypeNames.byType[recordType]
        ?: throw UnsupportedOperationException("Not supported yet: $recordType")
    typeBuilder.c()
    y_2.p(typeBuilder.c as y_2, typeName)
    val typeProto = typeBuilder.a() as y_2
    // Each setter call is preceded by builder.c(), matching the other mappers.
    builder.c()
    H0_2.q(builder.c as H0_2, typeProto)
    val timeSpec = TimeRangeMapper.toProto(request.timeRange)
    builder.c()
    H0_2.p(builder.c as H0_2, timeSpec)
    val tagProtos = request.tags.map { tag ->
        val tagBuilder = s_2.s()
        tagBuilder.c()
        s_2.p(tagBuilder.c as s_2, tag.name)
        tagBuilder.a() as s_2
    }
    builder.c()
    H0_2.r(builder.c as H0_2, tagProtos)
    builder.c()
    // The page size and token are copied unchanged from the request.
    H0_2.s(builder.c as H0_2, request.pageSize)
    builder.c()
    H0_2.t(builder.c as H0_2, request.pageToken)
    return builder.a() as H0_2
}
