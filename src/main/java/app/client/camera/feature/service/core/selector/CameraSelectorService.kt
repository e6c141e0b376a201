package app.client.camera.feature.service.core.selector

// The single the unloaded module set declares; it has no members.
class CameraSelectorService
