/*
 * Entry points for pushing scene data and geometry into a collector.
 */
package net.selvotro.feather;

public interface SceneSink {

    void submitSceneData(SceneData data);

    void submitGeometry(Geometry geometry);

}
