package com.rennolix.model

// An empty event that lets consuming activities know that initialization has finished
class InitializationCompleteEvent : Event()
