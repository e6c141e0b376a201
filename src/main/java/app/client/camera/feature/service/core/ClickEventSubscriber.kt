package app.client.camera.feature.service.core

/** The empty single the unloaded module set in app.client.camera.feature.core declares. */
class ClickEventSubscriber
