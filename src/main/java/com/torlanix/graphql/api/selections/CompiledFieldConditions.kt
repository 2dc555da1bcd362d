package com.torlanix.graphql.api.selections

import com.apollographql.apollo.api.CompiledCondition
import com.apollographql.apollo.api.CompiledField

/** The checked-in selections write conditions(...); Apollo 4's builder names it condition(...). */
internal fun CompiledField.Builder.conditions(conditions: List<CompiledCondition>) = condition(conditions)
