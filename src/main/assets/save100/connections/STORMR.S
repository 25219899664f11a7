Placeholder for the bundled 100% save of Storm Connections: the real save is not part of this repository.
