package com.zenratra.battleme.annotation

/**
 * Marks a field of a request model (or an enum's value) that Gson reads by reflection, so that a
 * shrinking build keeps its name. It has no effect at run time.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.CLASS)
annotation class ProguardKeepClassField
