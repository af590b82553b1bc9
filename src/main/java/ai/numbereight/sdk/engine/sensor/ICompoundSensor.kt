package ai.numbereight.sdk.engine.sensor

/**
 * A sensor built from other topics' streams.
 */
interface ICompoundSensor : ISensor
