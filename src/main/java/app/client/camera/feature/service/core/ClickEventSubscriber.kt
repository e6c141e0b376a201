package app.client.camera.feature.service.core

// The single the unloaded module set declares; it has no members.
class ClickEventSubscriber
